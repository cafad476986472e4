package lib.kit.ui.groups;

public class GroupHeader {
}
