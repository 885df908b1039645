package vulture.sharing.wb.view;

/**
 * How a stroke is drawn: solid, half transparent, or erasing.
 */
public enum PenType {
    NORMAL,
    TRANSLUCENT,
    ERASER
}
