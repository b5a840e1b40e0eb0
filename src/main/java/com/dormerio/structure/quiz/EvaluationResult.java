/*
 * Immutable result of Quiz.evaluateQuiz: the number of correctly answered questions, the number of
 * questions, the pass flag and the rounded score, which evaluateQuiz clamps at 0.
 */
package com.dormerio.structure.quiz;

public class EvaluationResult {
    private int correct;
    private int total;

    public int getCorrect() {
        return correct;
    }

    public int getScore() {
        return score;
    }

    public int getTotal() {
        return total;
    }

    public boolean isSuccess() {
        return success;
    }

    private boolean success;
    private int score;

    public EvaluationResult(int correct, int total,boolean success , int score) {
        this.correct = correct;
        this.total = total;
        this.success = success;
        this.score = score;
    }
}
