package com.telbevio.sdk;

/**
 * Posted on the {@link RequestManager} bus when the user's points balance changes.
 */
public class ScoreEvent extends ApiResponse implements ScoreEventType {

    private final int score;

    public ScoreEvent(int score) {
        // Code 0; the score doubles as the response's data, boxed as an Integer.
        super(0, "", score);
        this.score = score;
    }

    @Override
    public int getScore() {
        return score;
    }
}
