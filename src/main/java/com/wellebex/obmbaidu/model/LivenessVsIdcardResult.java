/*
 * An immutable wrapper for the score that APIService takes from result.score in the verify answer.
 */
package com.wellebex.obmbaidu.model;

/** How alike the live face and the identity's photo are, from 0 to 100. */
public class LivenessVsIdcardResult {
    private final double score;

    public LivenessVsIdcardResult(double score) {
        this.score = score;
    }

    public double getScore() {
        return score;
    }
}
