package com.qihoo.dr.appcommon.widget.carsflow.transformers;

/**
 * Class that represents linear mapping between numbers(intervals to be precise)
 */
public class LinearMapper {

    private float slope;

    private float inputStart;
    private float outputStart;

    /**
     * Constructs objects that maps linearly one interval to another
     *
     * @param inputStart  start of the input interval
     * @param inputEnd    end of the input interval
     * @param outputStart start of the output interval
     * @param outputEnd   end of the output interval
     */
    public LinearMapper(float inputStart, float inputEnd, float outputStart, float outputEnd) {
        this.inputStart = inputStart;
        this.outputStart = outputStart;
        // Equal input bounds give a zero divisor; in float arithmetic the slope then becomes
        // infinite or NaN without any exception.
        this.slope = (outputEnd - outputStart) / (inputEnd - inputStart);
    }

    /**
     * Maps a number from input interval to output interval
     *
     * @param input - source number
     * @return result number - from output interval
     */
    public float map(float input) {
        // Not clamped, so inputs outside the input interval extrapolate: mapping (0, 1) to (0,
        // 0.9) turns 0.5 into 0.45 and 2 into 1.8.
        return outputStart + (input - inputStart) * slope;
    }
}
