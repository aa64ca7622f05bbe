/*
 * Callback receiving the tapped row view and its layout position.
 */
package obnobex.mactechinteractiv.obnobex.RecyclerView;

import android.view.View;

public interface onItemClickListener {

    void onItemClick(View view, int position);
}
