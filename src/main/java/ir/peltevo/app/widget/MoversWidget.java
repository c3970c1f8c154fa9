package ir.peltevo.app.widget;

/** بیشترین ریزش/افزایش. */
public class MoversWidget extends NabzWidget {
}
