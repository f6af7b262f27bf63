/*
 * Carries one folder's listing as four parallel lists, where index i of every list describes the
 * same entry; it only holds and returns them.
 */
package app.browser.model;

import java.util.List;

/**
 * The rows of one folder: titles (items), subtexts, type codes and paths, by position.
 */
public class AdapterData {

    private List<String> items;
    private List<String> subTexts;
    private List<Integer> types;
    private List<String> paths;

    /**
     * Keeps the caller's lists themselves, not copies, so later changes to them show through the
     * getters.
     */
    public AdapterData(List<String> items, List<String> subTexts, List<Integer> types, List<String> paths) {
        this.items = items;
        this.subTexts = subTexts;
        this.types = types;
        this.paths = paths;
    }

    public List<String> getItems() {
        return items;
    }

    public List<String> getSubTexts() {
        return subTexts;
    }

    public List<Integer> getTypes() {
        return types;
    }

    public List<String> getPaths() {
        return paths;
    }
}
