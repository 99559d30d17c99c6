/*
 * Describes one band from startValue to endValue, with a Color and a Status parsed from text
 * labels at construction; it is plain data and is not parceled.
 */
package midedor.oms_swine.model;

import java.io.IOException;

public class Warning {
    private double startValue, endValue;
    private Color color;
    private Status status;

    public Warning(double startValue, double endValue, String colorValue, String statusValue) {
        this.startValue = startValue;
        this.endValue = endValue;
        // An IOException from either parse only prints a stack trace. The object is still built
        // with that field null, and the second parse runs even if the first failed.
        try {
            this.color = Color.forValue(colorValue);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            this.status = Status.forValue(statusValue);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public double getStartValue() {
        return startValue;
    }

    public double getEndValue() {
        return endValue;
    }

    public Color getColor() {
        return color;
    }

    public Status getStatus() {
        return status;
    }
}
