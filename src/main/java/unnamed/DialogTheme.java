package unnamed;

/**
 * The look of a ConfirmDialog: LIGHT for the day theme, DARK for the night theme.
 */
public enum DialogTheme {
    LIGHT,
    DARK
}
