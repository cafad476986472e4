package app.core.common.fragment;

import androidx.fragment.app.Fragment;

/**
 * A page without a toolbar of its own. Subclasses build their view in onCreateView and set it up in
 * onViewCreated.
 */
public class BaseFragment extends Fragment {
}
