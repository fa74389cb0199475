/*
 * Shows the home view model's text in one TextView. Each time the view is created, it gets the
 * fragment-scoped HomeViewModel, inflates the home layout, finds the text view and subscribes it.
 * The model outlives view recreation, so a rebuilt view shows the current text immediately.
 */
package pro.rnds.appeal.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import pro.rnds.appeal.R

class HomeFragment : Fragment() {

    private lateinit var homeViewModel: HomeViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // Inflated without attaching, since the fragment manager places the returned root into the
        // container.
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        val textView: TextView = root.findViewById(R.id.text_home)
        // The observer is bound to the view lifecycle, so it goes with this view.
        homeViewModel.text.observe(viewLifecycleOwner, Observer {
            textView.text = it
        })
        return root
    }
}
