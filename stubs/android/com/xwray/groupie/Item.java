// Stand-in for Groupie's Item (com.xwray.groupie, not served here): a row that names its layout and binds it.
package com.xwray.groupie;

import androidx.annotation.NonNull;

public abstract class Item<VH extends GroupieViewHolder> {
    public abstract int getLayout();

    public abstract void bind(@NonNull VH viewHolder, int position);

    public void onViewAttachedToWindow(@NonNull VH viewHolder) {
    }

    public void onViewDetachedFromWindow(@NonNull VH viewHolder) {
    }
}
