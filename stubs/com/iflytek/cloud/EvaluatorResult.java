/*
 * Stand-in for the cloud pronunciation scorer's result (see README.md, "Stand-ins").
 */
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
