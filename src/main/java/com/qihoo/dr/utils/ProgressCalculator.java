/*
 * Maps progress within weighted steps to an overall percent: with weights {0.3, 0.7},
 * calcProgress(50) gives 15, advance() banks 30, and then calcProgress(50) gives 65.
 */
package com.qihoo.dr.utils;

public class ProgressCalculator {
	private float[] stepWeights;
	private int progress;
	private int stepIndex;
	
	public ProgressCalculator(float[] stepWeights) {
		this.stepWeights = stepWeights;
	}
	
	public int calcProgress(int stepProgress) {
		int result = -1;
		try {
			// Once stepIndex passes the last weight this lookup throws, so calcProgress returns -1
			// and advance only logs.
			float weight = stepWeights[stepIndex];
			result = (int)(progress + weight * stepProgress);
		} catch (Throwable tx) {
			AppLog.warnWithTrace("ProgressCalculator", "calcProgress", tx);
		}
		return result;
	}
	
	public void advance() {
		try {
			float weight = stepWeights[stepIndex];
			progress = (int)(progress + weight * 100);
			stepIndex += 1;
		} catch (Throwable tx) {
			AppLog.warnWithTrace("ProgressCalculator", "next", tx);
		}
	}
}
