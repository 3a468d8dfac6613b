/*
 * Shared contract of quiz views: accept a server result, or reset.
 */
package com.renvivex.swstclient.quiz.item;

public interface QuizView {
	void setResult(Object result);

	void reset();
}
