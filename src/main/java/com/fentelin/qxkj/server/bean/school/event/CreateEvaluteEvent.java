/*
 * Event object that carries one posted evaluation to its receivers. The constructor stores the
 * given reference, null included, and getEvaluateData returns that same object.
 */
package com.fentelin.qxkj.server.bean.school.event;

import com.fentelin.qxkj.server.bean.school.ClassEvaluateData;

/**
 * An evaluation was posted.
 */
public class CreateEvaluteEvent {
    private ClassEvaluateData evaluateData;

    public CreateEvaluteEvent(ClassEvaluateData evaluateData) {
        this.evaluateData = evaluateData;
    }

    public ClassEvaluateData getEvaluateData() {
        return evaluateData;
    }
}
