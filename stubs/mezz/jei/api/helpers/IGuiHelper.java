// Stand-in for JEI's IGuiHelper: makes drawables (an item icon here).
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class IGuiHelper {
    public IDrawable createDrawableItemLike(ItemLike item) {
        return new ItemDrawable(new ItemStack(item));
    }

    /** A 16 x 16 icon of one item stack. */
    public record ItemDrawable(ItemStack stack) implements IDrawable {
        @Override
        public int getWidth() {
            return 16;
        }

        @Override
        public int getHeight() {
            return 16;
        }
    }
}
