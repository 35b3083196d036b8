// Stand-in for JEI 19's IJeiHelpers (mezz.jei.api.helpers): JEI's helper objects.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IFocusFactory getFocusFactory();
}
