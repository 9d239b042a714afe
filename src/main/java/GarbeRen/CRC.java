package GarbeRen;

/**
 * CRC calculator for upload blocks.
 */
public class CRC {

    /**
     * The value a CRC register starts from at the beginning of each block.
     */
    public static final long INITIAL_VALUE = 0xFFFFL;

    /**
     * Call at the start of each block; every block's register begins from INITIAL_VALUE.
     */
    public Long initCRC() {
        return INITIAL_VALUE;
    }
}
