/*
 * Holds one rectangle's position, size and scale; place stores x, y, width and height and resets
 * scale to 1.
 */
package BrineZa;

public final class Placement {

    int x = 0;
    int y = 0;
    int width = 0;
    int height = 0;
    float scale = 1.0f;

    public final void place(int px, int py, int pw, int wz, int ww, int ph, boolean pz, float pa) {
        this.x = px;
        this.y = py;
        this.width = pw;
        this.height = ph;
        scale = 1.0f;
    }
}
