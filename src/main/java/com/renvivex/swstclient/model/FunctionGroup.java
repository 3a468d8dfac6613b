/*
 * A named group of protocol Function entries kept in a CopyOnWriteArrayList, which lets readers
 * iterate without locking while entries are added or removed.
 */
package com.renvivex.swstclient.model;

import com.renvivex.easiair.protocol.connect.Function;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FunctionGroup {

    private String groupName;

    private List<Function> functions;

    public FunctionGroup() {
        functions = new CopyOnWriteArrayList<>();
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void addFunction(Function function) {
        functions.add(function);
    }

    public void removeFunction(Function function) {
        // Matches by getType rather than identity and removes only the first entry of that type;
        // no match leaves the group unchanged.
        for (int i = 0; i < functions.size(); i++) {
            if (functions.get(i).getType() == function.getType()) {
                functions.remove(i);
                break;
            }
        }
    }

    public int getFunctionCount() {
        return functions.size();
    }
}
