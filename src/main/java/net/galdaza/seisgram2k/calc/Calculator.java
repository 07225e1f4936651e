package net.galdaza.seisgram2k.calc;

/**
 * A calculation on the picks and traces of the gathers of a SeisGram2KFrame, applied through
 * SeisGram2KFrame.applyCalculatorProcess; the results are written to files under the I/O path
 * of the frame.
 */
public interface Calculator {

    /**
     * Does the calculation and writes its results.
     * 
     * @exception CalculatorException if there is nothing to calculate from
     */
    public void calculate() throws CalculatorException;

}
