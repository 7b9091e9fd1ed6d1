// Stand-in for ShowCaseCard: the radius, in pixels, of the highlighted circle.
package ru.dimorinny.showcasecard.radius;

public class Radius {
    private final float value;

    public Radius(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
