// Stands in for the media library's integer helper used for MP3 frame lengths.
package core;

public final class Arithmetic {
    public static int mulDivAdd(int a, int b, int divisor, int add) {
        return a * b / divisor + add;
    }
}
