/*
 * Base RecyclerView holder whose subclasses fill their view from a typed model in bind.
 */
package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BindingViewHolder<VM>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(viewModel: VM)
}
