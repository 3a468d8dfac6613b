/*
 * Concatenates the sources entries chosen by each index, in list order.
 */
package com.renvivex.swstclient.util;

import java.util.List;

public class IndexJoiner {

	public static String join (List<Integer> indexes, String[] sources) {
		StringBuilder sb = new StringBuilder();
		for (int index : indexes) {
			sb.append(sources[index]);
		}
		return sb.toString();
	}
}
