package app.provider.ui.bars;

public class StyledInputLayout {
}
