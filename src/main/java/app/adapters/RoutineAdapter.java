/*
 * RecyclerView adapter that shows routines, each item a StatusLabelBuilder. onCreateViewHolder
 * inflates row_list_routine and fills the RoutineViewHolder's view fields. onBindViewHolder writes
 * the name, icon, summary and label, and installs two RoutineActionClickListeners per row: type 0
 * on the edit button and type 1 on the whole row. Those listeners call back into the editListener
 * and recallListener fragments, which the owner must assign; while they are null, clicks do
 * nothing.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.alexa.DeviceState;
import app.nowplaying.RoutineFragment;
import app.rooms.Checks;
import app.rooms.StatusLabelBuilder;

import com.dalratix.av.musiccastcontroller.R;

import java.util.ArrayList;
import java.util.List;

public final class RoutineAdapter extends RecyclerView.Adapter<RoutineViewHolder> {
    /**
     * Fragment called on row taps to recall a routine; while it is null, taps do nothing.
     */
    public RoutineFragment recallListener;
    /**
     * Fragment called from the edit button; while it is null, edit clicks do nothing.
     */
    public RoutineFragment editListener;
    public final Context context;
    public final int layoutId = R.layout.row_list_routine;
    /**
     * The list passed in is stored by reference, not copied, so the caller's later changes show
     * once the adapter is notified.
     */
    public final List items;

    public RoutineAdapter(FragmentActivity fragmentActivity, ArrayList arrayList) {
        Checks.checkParameter(arrayList, "items");
        this.context = fragmentActivity;
        this.items = arrayList;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RoutineViewHolder routineViewHolder, int i) {
        StatusLabelBuilder statusLabelBuilder = (StatusLabelBuilder) this.items.get(i);
        int i2 = statusLabelBuilder.index;
        String str = statusLabelBuilder.text;
        int i3 = statusLabelBuilder.cachedIndex;
        String strBuildSummary = statusLabelBuilder.buildSummary();
        String strResolveLabel = statusLabelBuilder.buildLabel();
        routineViewHolder.name.setText(str);
        // A negative result from getRoutineIcon falls back to the person icon.
        int routineIcon = DeviceState.getRoutineIcon(i3);
        if (routineIcon < 0) {
            routineIcon = R.drawable.ic_routine_person;
        }
        routineViewHolder.icon.setImageResource(routineIcon);
        TextView textView = routineViewHolder.source;
        TextView textView2 = routineViewHolder.room;
        // Index -1 is the all-power-off routine: the room line shows that text and the source line
        // is blanked. Other routines show their summary and label.
        if (i2 == -1) {
            textView2.setText(this.context.getString(R.string.text_all_power_off));
            strResolveLabel = "";
        } else {
            textView2.setText(strBuildSummary);
        }
        textView.setText(strResolveLabel);
        // Both listeners capture the bind-time position i and use it to index the fragment's
        // routines list.
        routineViewHolder.editButton.setOnClickListener(new RoutineActionClickListener(this, i, 0));
        routineViewHolder.itemView.setOnClickListener(new RoutineActionClickListener(this, i, 1));
    }

    @Override
    public final RoutineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Checks.checkParameter(viewGroup, "parent");
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View viewInflate = LayoutInflater.from(this.context).inflate(this.layoutId, viewGroup, false);
        Checks.checkValue(viewInflate, "itemView");
        RoutineViewHolder routineViewHolder = new RoutineViewHolder(viewInflate);
        View viewFindViewById = viewInflate.findViewById(R.id.img_routine);
        Checks.checkValue(viewFindViewById, "view.findViewById(R.id.img_routine)");
        routineViewHolder.icon = (ImageView) viewFindViewById;
        View viewFindViewById2 = viewInflate.findViewById(R.id.text_routine_name);
        Checks.checkValue(viewFindViewById2, "view.findViewById(R.id.text_routine_name)");
        routineViewHolder.name = (TextView) viewFindViewById2;
        View viewFindViewById3 = viewInflate.findViewById(R.id.text_routine_room);
        Checks.checkValue(viewFindViewById3, "view.findViewById(R.id.text_routine_room)");
        routineViewHolder.room = (TextView) viewFindViewById3;
        View viewFindViewById4 = viewInflate.findViewById(R.id.text_routine_source);
        Checks.checkValue(viewFindViewById4, "view.findViewById(R.id.text_routine_source)");
        routineViewHolder.source = (TextView) viewFindViewById4;
        View viewFindViewById5 = viewInflate.findViewById(R.id.btn_edit_routine);
        Checks.checkValue(viewFindViewById5, "view.findViewById(R.id.btn_edit_routine)");
        routineViewHolder.editButton = viewFindViewById5;
        return routineViewHolder;
    }
}
