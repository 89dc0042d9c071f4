package server;

import java.util.Comparator;

/**
 * Orders dice from the highest to the lowest, so that the highest attack
 * die meets the highest defence die.
 */
public class DiceCompare implements Comparator<Integer> {

    /**
     * Compares two dice, the higher first.
     *
     * @param a a die
     * @param b another die
     * @return a negative number if a is the higher
     */
    public int compare(Integer a, Integer b) {
        // Swapping the operands gives descending order; for example compare(17, 4) is negative, so
        // 17 comes first.
        return b.compareTo(a);
    }
}
