/*
 * Shows the dashboard view model's text in a single TextView. On each view creation the fragment
 * looks up its view model, inflates the layout and observes the text, so later text changes appear
 * in the view.
 */
package pro.rnds.appeal.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import pro.rnds.appeal.R

class DashboardFragment : Fragment() {

    private lateinit var dashboardViewModel: DashboardViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same model instance outlives a recreated view and keeps
        // its text.
        dashboardViewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_dashboard, container, false)
        val textView: TextView = root.findViewById(R.id.text_dashboard)
        // Observing with viewLifecycleOwner drops the observer when this view is destroyed.
        dashboardViewModel.text.observe(viewLifecycleOwner, {
            textView.text = it
        })
        return root
    }
}
