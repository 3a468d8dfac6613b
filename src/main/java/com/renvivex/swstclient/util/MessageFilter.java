/*
 * Decides whether an object may pass by running it through a static list of matchers, where any
 * match rejects it. The one registered matcher drops protocol Messages with the two command type
 * and id pairs noted below. Null and non-Message objects always pass.
 */
package com.renvivex.swstclient.util;

import com.renvivex.easiair.protocol.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageFilter {

    private static final List<MessageMatcher> FILTERS = new ArrayList<>();

    static {
        FILTERS.add(new MessageMatcher() {
            @Override
            public boolean matches(Object obj) {
                if (obj instanceof Message) {
                    return isIgnoredMessage((Message) obj);
                }
                return false;
            }
        });
    }

    // 指令类型 8 / 指令编号 102 与 指令类型 9 / 指令编号 4 的消息被忽略
    private static boolean isIgnoredMessage(Message msg) {
        return (msg.getCommandType() == 8
                && msg.getCommandId() == 102)
                || (msg.getCommandType() == 9
                && msg.getCommandId() == 4);
    }

    /**
     * Returns false at the first matcher that matches, true when none does.
     */
    public static boolean isAllowed(Object obj) {
        for (MessageMatcher matcher : FILTERS) {
            if (matcher.matches(obj)) {
                return false;
            }
        }
        return true;
    }

    private interface MessageMatcher {

        boolean matches(Object obj);
    }
}
