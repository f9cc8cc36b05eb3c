package br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.CircleBitmapTransformation;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * List of student classes. Only a tap on the icon toggles selection; a tap on the row is only
 * reported to the listener.
 */
public class StudentClassAdapter extends RecyclerView.Adapter {
    private Activity             activity;
    private List<Person>         studentClasses;
    private ItemClickListener    listener;
    private Typeface             mediumTypeface;
    private Typeface             regularTypeface;
    private Typeface             lightTypeface;

    //Holds the views of a student class row; a click on the icon toggles its selection
    public class StudentClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public ImageView iconImage;
        public ImageView iconTextImage;
        public TextView firstLetterText;
        public View mainLayout;
        public RelativeLayout iconLayout;

        //Providing a reference to the views for each data item
        public StudentClassViewHolder(View v) {
            super(v);

            this.mainLayout = v.findViewById(R.id.main_layout_rl);
            this.titleText = (TextView) v.findViewById(R.id.student_class_title);
            this.iconImage = (ImageView) v.findViewById(R.id.student_class_icon);
            this.firstLetterText = (TextView) v.findViewById(R.id.student_class_first_letter);
            this.iconTextImage = (ImageView) v.findViewById(R.id.student_class_icon_text);
            this.iconLayout = (RelativeLayout) v.findViewById(R.id.student_class_icon_rl);

            this.firstLetterText.setTypeface(lightTypeface);
            this.titleText.setTypeface(regularTypeface);

            v.setOnClickListener(this);
            this.iconLayout.setOnClickListener(this);
            this.iconTextImage.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Row taps fall through to the listener without changing the selection.
            if (v.getId() == R.id.student_class_icon_rl) {
                Person studentClass = getStudentClass(getLayoutPosition());
                studentClass.setSelected(!studentClass.isSelected());
                applyCheckedState(studentClass, this);
            }

            if (listener != null) {
                // The listener gets both kinds of tap and can tell them apart by the view id.
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    //Provides an adapter instance with the data to be displayed
    public StudentClassAdapter(Activity activity, List<Person> studentClassesList, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        studentClasses = studentClassesList;
    }

    //Loads the class icon over a round placeholder colored after the class name. Without an
    // icon, the first letter of the class name is shown instead
    private void bindIcon(Person studentClass, StudentClassViewHolder holder) {
        GradientDrawable gd = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.roundedbutton).mutate();
        // The placeholder color comes from the class name, so the same name always gets the same
        // color. mutate() keeps it to this row's drawable.
        gd.setColor(Color.parseColor(AppHelper.colorForText(studentClass.getName())));
        Glide.with(activity).load(studentClass.getImageUrl())
                .transform(new CircleBitmapTransformation(activity))
                .placeholder(gd)
                .error(gd)
                .into(holder.iconImage);

        // Selected rows show the check icon in place of the first letter.
        if (studentClass.isSelected()) {
            applyCheckedState(studentClass, holder);
            holder.firstLetterText.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(studentClass.getImageUrl()) &&
                !TextUtils.isEmpty(studentClass.getName())) {
            holder.firstLetterText.setText(String.valueOf(studentClass.getName().charAt(0)));
            holder.firstLetterText.setVisibility(View.VISIBLE);
        } else {
            holder.firstLetterText.setVisibility(View.GONE);
        }
    }

    //Highlights the row and shows the check icon when the student class is selected
    private void applyCheckedState(Person studentClass, StudentClassViewHolder holder) {
        // Both branches set every view they touch because holders are recycled and would otherwise
        // keep a previous class's look.
        if (studentClass.isSelected()) {
            holder.iconTextImage.setVisibility(View.VISIBLE);
            holder.firstLetterText.setVisibility(View.GONE);
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.student_class_background_checked));
            holder.titleText.setTypeface(mediumTypeface);
        } else {
            holder.iconTextImage.setVisibility(View.GONE);
            // As in bindIcon, the letter shows only for a named class without an icon.
            holder.firstLetterText.setVisibility(TextUtils.isEmpty(studentClass.getImageUrl())
                    && !TextUtils.isEmpty(studentClass.getName()) ? View.VISIBLE : View.GONE);
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            holder.titleText.setTypeface(regularTypeface);
        }
    }

    //Returns the number of items available on the list
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (studentClasses == null) ? 0 : studentClasses.size();
    }

    //Inflates a RecyclerView.ViewHolder from the RecyclerView.Adapter
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    //Binds a RecyclerView.ViewHolder from the RecyclerView.Adapter
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates StudentClassViewHolder.
        bindClass((StudentClassViewHolder) holder, position);
    }

    //Binds a Student Class from the data set to the given ViewHolder using the given position
    public void bindClass(StudentClassViewHolder v, int position) {
        Person studentClass = getStudentClass(position);

        v.titleText.setText(studentClass.getName());

        bindIcon(studentClass, v);

        // This runs after bindIcon, so its first-letter visibility is the one that stays.
        applyCheckedState(studentClass, v);
    }

    //Inflates a RecyclerView.ViewHolder using a layout
    public StudentClassViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Creating a new view as a RecyclerView.ViewHolder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_classes_item,
                parent, false);

        // The fonts are loaded before the holder is built because its constructor applies them.
        // Each new holder reloads them.
        lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        regularTypeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");

        // The holder applies the typefaces, so they are loaded first
        StudentClassViewHolder vh = new StudentClassViewHolder(v);

        return vh;
    }

    //Returns the student class located on the given index from the dataset
    public Person getStudentClass(int index) {
        // The index must be within the list. List.get throws for an index out of range.
        return studentClasses.get(index);
    }
}
