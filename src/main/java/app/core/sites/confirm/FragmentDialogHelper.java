package app.core.sites.confirm;

public class FragmentDialogHelper {
}
