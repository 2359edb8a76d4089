/*
 * Makes the text transition for tab indicators. Colour resources are looked up by name at runtime,
 * so one builder serves different themes. Both states use the same text size, so a tab does not
 * change width when it is selected.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * Builds the tab text transition of a column indicator from colour resource names: the selected
 * tab in the theme colour, the others in the tab text colour.
 */
public class TabTransitionBuilder {

    /** Tab text size, in sp, selected or not. */
    private static final float TAB_TEXT_SIZE = 17;

    public OnTransitionTextListener build(Context context, String selectedColorName, String textColorName) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // getIdentifier returns 0 for a name with no colour resource, and getColor then throws
        // Resources.NotFoundException, so both names must exist among the app's colours.
        int selectedColor = resources.getColor(resources.getIdentifier(selectedColorName, "color", packageName));
        int textColor = resources.getColor(resources.getIdentifier(textColorName, "color", packageName));
        return new OnTransitionTextListener(TAB_TEXT_SIZE, TAB_TEXT_SIZE, selectedColor, textColor);
    }
}
