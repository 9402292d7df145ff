/*
 * EditText that opens a ListPopupWindow of suggestions when it is clicked, when its text changes,
 * and by default once after creation. With empty text the list shows up to ten recent entries
 * stored under the "history" preference. With text, a TextChangeAfterListener is expected to
 * supply matches through setData; without one the list is empty. Choosing an item writes it into
 * the field and notifies OnItemSelectedListener. The popup's anchor is chosen from the
 * ac_anchorView attribute.
 */
package com.obvolia.ringtonemanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteEditView extends EditText {
    public final static String HISTORY = "history";
	private ListPopupWindow popup;
	private CompleteAdapter adapter;
	/**
	 * 0 anchors to this view, -1 to the parent, and any other value is an id looked up from the
	 * root view.
	 */
	private int anchorId;
	private List<String> historys;
    private OnItemSelectedListener itemSelectedListener;
    private TextChangeAfterListener textChangeAfterListener;
	
	public AutoCompleteEditView(Context context) {
		this(context, null);
	}
	
	public AutoCompleteEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoCompleteEditView);
		// The raw attribute string is read so the literal "parent" can be told apart from a
		// reference: "parent" gives -1, "@id/x" gives x's id, and anything else gives 0.
		String anchor = attrs != null ? attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "ac_anchorView") : null;
		if (anchor != null && anchor.startsWith("@")) {
			anchorId = typedArray.getResourceId(R.styleable.AutoCompleteEditView_ac_anchorView, 0);
		} else {
			if ("parent".equals(anchor)) {
				anchorId = -1;
			} else {
				anchorId = 0;
			}
		}
		boolean autoshow = typedArray.getBoolean(R.styleable.AutoCompleteEditView_ac_autoShow, true);
		typedArray.recycle();

        // History is stored as a JSON list; when nothing is stored yet the result is null, so an
        // empty list is used instead.
        historys = PreferenceUtil.getObject(getContext(), HISTORY, List.class);
        if (historys == null) {
            historys = new ArrayList<>();
        }
		
		popup = new ListPopupWindow(context, attrs);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		popup.setWidth(ListPopupWindow.WRAP_CONTENT);
		popup.setHeight(ListPopupWindow.WRAP_CONTENT);
		// Leaves a one-dp gap between the anchor and the list.
		popup.setVerticalOffset(CommonUtil.dp2px(context, 1));
		
		adapter = new CompleteAdapter();
		popup.setAdapter(adapter);
		
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = adapter.getItem(position);
				// setText fires afterTextChanged, which calls showDropDown and reopens the popup,
				// so the dismiss has to come after it.
				setText(item);
				popup.dismiss();
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(item, position);
                }
			}
		});
		
		if (autoshow)
			post(new Runnable() {
				public void run() {
					showDropDown();
				}
			});
		
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});

		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				showDropDown();
			}
		});
	}

    /**
     * Moves keyword to the front and removes any earlier copy. Example: with ten entries, a new
     * keyword makes eleven, and index 10 (the oldest) is dropped. The list is saved on every call.
     */
    public void setHistory(String keyword) {
        if (historys.contains(keyword)) {
            historys.remove(keyword);
        }
        historys.add(0, keyword);
        // Only one entry is added per call, so removing a single item keeps the cap at exactly
        // ten.
        if (historys.size() > 10) {
            historys.remove(10);
        }

        PreferenceUtil.putObject(getContext(), HISTORY, historys);
    }

	/**
	 * Refreshes the data first, then reopens the popup with the current anchor; a popup that is
	 * already showing is closed first.
	 */
	public void showDropDown() {
		if (getText().length() > 0) {
            if (textChangeAfterListener != null) {
			    // The listener is expected to answer by calling setData with matches for the text.
			    textChangeAfterListener.afterTextChanged(getText().toString());
            } else {
                adapter.setData(new ArrayList<String>());
            }
		} else {
			// setData copies the list, so later changes to historys appear only on the next call.
			adapter.setData(historys);
		}

        if (popup.isShowing()) {
            popup.dismiss();
        }

		View anchorView;
		if (anchorId == 0) {
			anchorView = this;
		} else if (anchorId == -1) {
			anchorView = (View)getParent();
		} else {
			anchorView = getRootView().findViewById(anchorId);
		}
		
		popup.setAnchorView(anchorView);
		// Lets the soft keyboard stay usable while the list is open.
		popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
		popup.show();
	}

    public void dismiss() {
        popup.dismiss();
    }

    public void setItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setTextChangeAfterListener(TextChangeAfterListener textChangeAfterListener) {
        this.textChangeAfterListener = textChangeAfterListener;
    }

	public void setData(List<String> data) {
		adapter.setData(data);
	}
	
	private class CompleteAdapter extends BaseAdapter {
		private List<String> data;
		private LayoutInflater inflater;
		
		public CompleteAdapter() {
			data = new ArrayList<String>();
			inflater = LayoutInflater.from(getContext());
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they do not stay stable when the data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.popup_list_item_history, null);
			}
			
			TextView tvName = ViewHelper.get(convertView, R.id.tvName);
			tvName.setText(data.get(position));
			
			return convertView;
		}
		
		/**
		 * The argument is copied rather than kept, so the caller may change its own list
		 * afterwards.
		 */
		public void setData(List<String> data) {
			this.data.clear();
			this.data.addAll(data);
			this.notifyDataSetChanged();
		}
	}
	
	public interface OnItemSelectedListener {
		public void onItemSelected(String model, int which);
	}

	public interface TextChangeAfterListener {
		public void afterTextChanged(String text);
	}
}
