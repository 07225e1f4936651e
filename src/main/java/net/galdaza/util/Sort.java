package net.galdaza.util;

/**
 * <p>Sort
 * <p>Shell sorts of arrays in place.
 */
public class Sort {

    /**
     * Sorts strings in ascending or descending lexicographic order.
     */
    public static void shellSort(String[] a, boolean ascending) {
        int sign = ascending ? 1 : -1;
        // Gaps halve from length/2 down to 1; the final gap-1 pass is an insertion sort, so the
        // result is fully sorted. Equal elements may change order.
        for (int gap = a.length / 2; gap > 0; gap /= 2) {
            for (int i = gap; i < a.length; i++) {
                String t = a[i];
                int j = i;
                for (; j >= gap && sign * a[j - gap].compareTo(t) > 0; j -= gap) {
                    a[j] = a[j - gap];
                }
                a[j] = t;
            }
        }
    }

    /**
     * Sorts the rows of a in ascending or descending order of their first element; each row moves
     * as a whole.
     */
    public static void shellSort(double[][] a, boolean ascending) {
        int sign = ascending ? 1 : -1;
        for (int gap = a.length / 2; gap > 0; gap /= 2) {
            for (int i = gap; i < a.length; i++) {
                double[] t = a[i];
                int j = i;
                // Double.compare orders NaN after every number and -0.0 before 0.0. Every row
                // needs at least one element.
                for (; j >= gap && sign * Double.compare(a[j - gap][0], t[0]) > 0; j -= gap) {
                    a[j] = a[j - gap];
                }
                a[j] = t;
            }
        }
    }

}
