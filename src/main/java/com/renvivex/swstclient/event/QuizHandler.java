/*
 * Relays quiz traffic between the server and the UI. Messages posted as ACTION_COMMAND are sorted
 * by command id into start, exit, answer-response and race events. ACTION_SUBMIT_ANSWER is sent to
 * the server as a ResultSubmitMessage in command group 13, and ACTION_TOAST passes straight
 * through with its params. currentMode holds the single active quiz mode, so a new start first
 * closes the previous one.
 */
package com.renvivex.swstclient.event;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.quiz.ModeStateChangeMessage;
import com.renvivex.easiair.protocol.quiz.ResultSubmitMessage;
import com.renvivex.swstclient.session.SessionManager;
import com.renvivex.swstclient.util.MessageHelper;

public class QuizHandler extends BaseActionHandler {

    private static final String PREFIX = QuizHandler.class.getName() + ".";

    public static final String ACTION_COMMAND = PREFIX + "action_command";
    public static final String ACTION_SUBMIT_ANSWER = PREFIX + "submit_answer";
    public static final String ACTION_START_QUIZ = PREFIX + "start_quiz";
    public static final String ACTION_EXIT_QUIZ = PREFIX + "exit_quiz";

    public static final String ACTION_START_RACE = PREFIX + "start_race";
    public static final String ACTION_RESPONSE_ANSWER = PREFIX + "response_answer";
    public static final String ACTION_TOAST = PREFIX + "toast";

    /**
     * -1 means no quiz is active; startQuiz sets it and exitQuiz resets it.
     */
    private int currentMode = -1;

    public QuizHandler(EventBus bus) {
        super(bus, ACTION_COMMAND,
                ACTION_SUBMIT_ANSWER,
                ACTION_TOAST);
    }

    @Override
    public void onEvent(Event event, Object... params) {
        if (event == null || event.getAction() == null) {
            return;
        }

        if (event.equals(ACTION_COMMAND)) {
            dispatchCommand((Message) params[0]);
        } else if (event.equals(ACTION_SUBMIT_ANSWER)) {
            submitAnswer((Integer) params[0], (Integer) params[1], (String) params[2]);
        } else if (isAction(event, ACTION_TOAST)) {
            send(event, params);
        }
    }

    private void dispatchCommand(Message message) {
        // Command ids other than 101, 102, 103 and 107 match no case and are ignored.
        switch (message.getCommandId()) {
            // 开始答题
            case 101:
                startQuiz(message);
                break;
            // 退出答题
            case 102:
                ModeStateChangeMessage msg = (ModeStateChangeMessage) message;
                // Uses the mode carried in the message rather than currentMode. exitQuiz resets
                // currentMode to -1 in either case.
                exitQuiz(msg.getMode());
                break;
            // 答题结果回应
            case 107:
                forwardResponseAnswer(message);
                break;
            // 开始抢答
            case 103:
                forwardStartRace(message);
                break;
        }
    }

    /**
     * The three values arrive from onEvent cast from params as (Integer, Integer, String). The
     * session serial is sent as the message id.
     */
    private void submitAnswer(int mode, int index, String answer) {
        ResultSubmitMessage message = new ResultSubmitMessage();
        message.setId(SessionManager.getInstance().getSerial());
        message.setMode(mode);
        message.setIndex(index);
        message.setAnswer(answer);
        MessageHelper.sendCommand((byte) 13, (byte) 5, message);
    }

    private void forwardResponseAnswer(Message message) {
        send(new Event(ACTION_RESPONSE_ANSWER), message);
    }

    private void forwardStartRace(Message message) {
        send(new Event(ACTION_START_RACE), message);
    }

    private void exitQuiz(int mode) {
        send(new Event(ACTION_EXIT_QUIZ), mode);
        currentMode = -1;
    }

    private void startQuiz(Message message) {
        ModeStateChangeMessage msg = (ModeStateChangeMessage) message;
        // Example: with mode 2 active, a start for mode 3 first posts ACTION_EXIT_QUIZ with 2,
        // then records 3 and posts ACTION_START_QUIZ with the message.
        if (currentMode != -1) {
            exitQuiz(currentMode);
        }

        currentMode = msg.getMode();
        send(new Event(ACTION_START_QUIZ), message);
    }
}
