/*
 * Plain holder of four public int fields with no behaviour.
 */
package IxreNor;

public final class Quad {
    public int first;
    public int second;
    public int third;
    public int fourth;
}
