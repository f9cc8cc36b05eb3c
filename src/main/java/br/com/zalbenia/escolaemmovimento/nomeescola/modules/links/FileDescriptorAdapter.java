/*
 * Adapts a list of attachments to rows that show a tinted link or attachment icon, the file name
 * (or the path when the name is empty) and a section header. The header reads link or file and
 * shows only on the first row rendered for each type, which is tracked in a map from type to
 * position. Rows reuse their views through a holder kept in the view's tag.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.links;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDescriptorAdapter extends ArrayAdapter {

    private List<AttachmentItem> items;
    private Context context;
    /**
     * Maps a type string to the position where its header was first shown; entries are never
     * removed.
     */
    private Map<String, Integer> typeMap;
    private LayoutInflater inflater;

    static class FileDescriptorViewHolder {
        public TextView nameView;
        public ImageView imageView;
        public TextView typeView;
    }

    public FileDescriptorAdapter(Context context, List<AttachmentItem> items) {
        super(context, R.layout.file_descriptor_item, items);
        this.context = context;
        this.items = items;
        this.typeMap = new HashMap<>();
        this.inflater =  (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void bindName(TextView view, AttachmentItem attachment) {
        if (TextUtils.isEmpty(attachment.getFileName())) {
            view.setText(attachment.getPath());
        } else {
            view.setText(attachment.getFileName());
        }
    }

    public AttachmentItem getItemAt(int position) {
        return (AttachmentItem) this.items.get(position);
    }

    public void setIcon(ImageView imageView, int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);
        imageView.setImageDrawable(AppHelper.tintDrawable(drawable,
                getContext().getResources().getColor(R.color.file_descriptor_attachments)));
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's hashCode as the id, so two items with the same hash share an id.
        return getItemAt(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileDescriptorViewHolder holder;
        View view;

        // A reused row keeps the previous item's state, so every field below is set on both paths.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.file_descriptor_item, parent, false);
            holder =  new FileDescriptorViewHolder();

            holder.nameView = (TextView) view.findViewById(R.id.file_descriptor_name);
            holder.imageView = (ImageView) view.findViewById(R.id.file_descriptor_image);
            holder.typeView = (TextView) view.findViewById(R.id.file_descriptor_type);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FileDescriptorViewHolder) convertView.getTag();
        }

        AttachmentItem item = getItemAt(position);
        // The font is loaded from assets on every call and then applied to the name.
        Typeface fontTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        Integer firstIndex = this.typeMap.get(item.getType());

        // Example: types LINK, LINK, FILE drawn in order 0, 1, 2 record LINK at 0 and FILE at 2,
        // so rows 0 and 2 show a header and row 1 hides it. Redrawing row 0 matches its recorded
        // position and shows the header again.
        if (firstIndex == null || firstIndex.intValue() == position) {
            this.typeMap.put(item.getType(), position);
            holder.typeView.setVisibility(View.VISIBLE);
            // The type comparison ignores case, so link and Link both count as LINK; any other
            // type is labelled file.
            if (item.getType().toUpperCase().compareTo("LINK") == 0) {
                holder.typeView.setText(context.getResources().getString(R.string.file_descriptor_type_link));
            } else {
                holder.typeView.setText(context.getResources().getString(R.string.file_descriptor_type_file));
            }
        } else {
            // Uses GONE rather than INVISIBLE so the hidden header takes no space.
            holder.typeView.setVisibility(View.GONE);
        }

        if (item.getType().toUpperCase().equals("LINK")) {
            setIcon(holder.imageView, R.drawable.icone_link);
        } else {
            setIcon(holder.imageView, R.drawable.icone_anexo);
        }

        bindName(holder.nameView, item);
        holder.nameView.setTypeface(fontTypeFace);

        return view;
    }

}
