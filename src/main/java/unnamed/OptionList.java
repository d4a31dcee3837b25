/*
 * Lists the options of an OptionDialog as rows, each an icon on a filled circle beside a title.
 * Options are appended through addOption. A tap looks up the row's current position and passes the
 * owning dialog, that index and the option to the callback. The dialog is set by OptionDialog's
 * constructor, so until then the callback would receive null.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of an OptionDialog. A tap hands the dialog, the option's index and the option to
 * the callback.
 */
public class OptionList extends RecyclerView.Adapter<OptionList.ViewHolder> {

    public interface Callback {
        void onOptionSelected(OptionDialog dialog, int index, OptionItem item);
    }

    private final Callback callback;
    private final List<OptionItem> options = new ArrayList<>();
    private OptionDialog dialog;

    public OptionList(Callback callback) {
        this.callback = callback;
    }

    public void addOption(OptionItem option) {
        options.add(option);
        // The new option is the last one, so its index is size minus one: adding a third option
        // notifies an insert at 2.
        notifyItemInserted(options.size() - 1);
    }

    void setDialog(OptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The listener is bound once per holder, so the position is read at tap time. NO_POSITION,
        // given while the row is being removed or not yet laid out, makes the tap do nothing.
        view.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION) callback.onOptionSelected(dialog, index, options.get(index));
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OptionItem option = options.get(position);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // OptionItem's iconColor defaults to 0, which is fully transparent, so an option without a
        // colour shows no circle.
        circle.setColor(option.iconColor);
        holder.iconImageView.setBackground(circle);
        holder.iconImageView.setImageDrawable(option.icon);
        holder.titleTextView.setText(option.title);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconImageView;
        final TextView titleTextView;

        ViewHolder(View itemView) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.iconImageView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
        }
    }
}
