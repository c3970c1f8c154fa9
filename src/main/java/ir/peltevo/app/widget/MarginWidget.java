/*
 * Empty subclass that takes all its update and resize behaviour from NabzWidget.
 */
package ir.peltevo.app.widget;

public class MarginWidget extends NabzWidget {
}
