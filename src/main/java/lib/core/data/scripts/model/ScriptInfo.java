package lib.core.data.scripts.model;

public class ScriptInfo {
}
