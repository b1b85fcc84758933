package nl.selraria.stopwatch;

import android.app.Fragment;
import android.os.Bundle;

import java.util.List;

/**
 * Retained fragment without a view that keeps the saved files index across configuration changes.
 */
public class DataFragment extends Fragment {

    List data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }
}
