package net.galdaza.seisgram2k.calc;

/**
 * Thrown by a Calculator that cannot calculate its result.
 */
public class CalculatorException extends Exception {

    /**
     * The calculators in this package prefix the message with their class name.
     */
    public CalculatorException(String message) {
        super(message);
    }

}
