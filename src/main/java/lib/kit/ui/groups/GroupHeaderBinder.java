package lib.kit.ui.groups;

public class GroupHeaderBinder {
}
