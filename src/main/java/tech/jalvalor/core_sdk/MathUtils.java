/*
 * Returns (a + b) * scale in int arithmetic; for example, (2 + 3) * 4 = 20.
 */
package tech.jalvalor.core_sdk;

public abstract class MathUtils {
    public static int scaleSum(int a, int b, int scale) {
        return (a + b) * scale;
    }
}
