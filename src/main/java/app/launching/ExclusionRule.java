/*
 * Holds one named exclusion rule: lists of excluded types, groups and fields, filled one entry at
 * a time through the add methods, plus an on/off flag.
 */
package app.launching;

import java.util.ArrayList;
import java.util.List;

class ExclusionRule {
    private final String name;
    private final List<String> excludedTypes;
    private final List<String> excludedGroups;
    private final List<String> excludedFields;
    private boolean enabled;

    ExclusionRule(String name) {
        this.name = name;
        excludedTypes = new ArrayList<>();
        excludedGroups = new ArrayList<>();
        excludedFields = new ArrayList<>();
        // A new rule starts disabled and stays that way until setEnabled(true) is called.
        enabled = false;
    }

    public void addExcludedField(String field) {
        excludedFields.add(field);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getExcludedFields() {
        // Returns the internal list itself, so a caller that edits it changes this rule.
        return excludedFields;
    }

    public void addExcludedGroup(String group) {
        excludedGroups.add(group);
    }

    public void addExcludedType(String type) {
        excludedTypes.add(type);
    }

    public List<String> getExcludedTypes() {
        return excludedTypes;
    }
}
