// Stand-in for Google Mobile Ads: AdSize, under the shortened name the app's code uses.
package i3;

/**
 * A banner size in dp; -1 as width means full width and -2 as height means automatic height.
 */
public class f_2 {
    final int width;
    final int height;

    public f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
