// Stand-in for JEI 19's IJeiRuntime (mezz.jei.api.runtime): what JEI hands its plugins once running.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();
}
