package br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

/**
 * List of students where a tap anywhere on a row toggles selection. The state is kept on each
 * Student, so it survives scrolling and rebinding.
 */
public class StudentAdapter extends RecyclerView.Adapter {
    private Activity             activity;
    private List<DetailedItem>   students;
    private ItemClickListener    listener;
    private Typeface             mediumTypeface;
    private Typeface             regularTypeface;
    private Typeface             lightTypeface;

    //Holds the views of a student row and toggles its selection on click
    public class StudentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView classNameText;
        public TextView titleText;
        public ImageView iconImage;
        public ImageView iconTextImage;
        public TextView firstLetterText;
        public View mainLayout;
        public RelativeLayout iconLayout;

        //Providing a reference to the views for each data item
        public StudentViewHolder(View v) {
            super(v);

            this.mainLayout = v.findViewById(R.id.main_layout_rl);
            this.titleText = (TextView) v.findViewById(R.id.student_title);
            this.iconImage = (ImageView) v.findViewById(R.id.student_icon);
            this.firstLetterText = (TextView) v.findViewById(R.id.student_first_letter);
            this.iconTextImage = (ImageView) v.findViewById(R.id.student_icon_text);
            this.iconLayout = (RelativeLayout) v.findViewById(R.id.student_icon_rl);
            this.classNameText = (TextView) v.findViewById(R.id.student_class_name);

            // These fields are set by inflateViewHolder just before this constructor runs.
            // Building a holder any other way would apply null typefaces.
            this.firstLetterText.setTypeface(lightTypeface);
            this.titleText.setTypeface(regularTypeface);

            v.setOnClickListener(this);
            // The icon area has its own listener, so a tap there toggles once and does not reach
            // the row as well.
            this.iconLayout.setOnClickListener(this);
            this.iconTextImage.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            DetailedItem student = getStudent(getLayoutPosition());
            // The model is flipped before the listener is told, so the listener sees the new
            // state.
            student.setSelected(!student.isSelected());
            applyCheckedState(student, this);

            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    //Provides an adapter instance with the data to be displayed
    public StudentAdapter(Activity activity, List<DetailedItem> studentsList, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        students = studentsList;
    }

    //Highlights the row and shows the check icon when the student is selected
    private void applyCheckedState(DetailedItem student, StudentViewHolder holder) {
        // Both branches set every view they touch because holders are recycled. Otherwise a row
        // would keep the look of the student shown before.
        if (student.isSelected()) {
            holder.iconTextImage.setVisibility(View.VISIBLE);
            holder.firstLetterText.setVisibility(View.GONE);
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.student_class_background_checked));
            holder.titleText.setTypeface(mediumTypeface);
        } else {
            holder.iconTextImage.setVisibility(View.GONE);
            holder.firstLetterText.setVisibility(View.VISIBLE);
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            holder.titleText.setTypeface(regularTypeface);
        }
    }

    //Returns the number of items available on the list
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (students == null) ? 0 : students.size();
    }

    //Inflates a RecyclerView.ViewHolder from the RecyclerView.Adapter
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    //Binds a RecyclerView.ViewHolder from the RecyclerView.Adapter
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates StudentViewHolder.
        bindStudent((StudentViewHolder) holder, position);
    }

    //Binds a Student from the data set to the given ViewHolder using the given position
    public void bindStudent(StudentViewHolder v, int position) {
        DetailedItem student = getStudent(position);

        v.titleText.setText(student.getName());

        applyCheckedState(student, v);

        ImageHelper.loadRoundedAvatar(student.getPhotoUrl(), student.getName(), v.iconImage,
                v.firstLetterText, activity);

        Person studentClass = student.getStudentClass();
        // A missing class or an empty class name clears the text, so a recycled row does not show
        // a previous class.
        if (studentClass != null && !TextUtils.isEmpty(studentClass.getName())) {
            v.classNameText.setText(studentClass.getName());
        } else {
            v.classNameText.setText("");
        }
    }

    //Inflates a RecyclerView.ViewHolder using a layout
    public StudentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Creating a new view as a RecyclerView.ViewHolder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_item, parent,
                false);

        // The fonts are reloaded from assets for every new holder, replacing the fields each time.
        lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        regularTypeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");

        // The holder applies the typefaces, so they are loaded first
        StudentViewHolder vh = new StudentViewHolder(v);

        return vh;
    }

    //Returns the student located on the given index from the dataset
    public DetailedItem getStudent(int index) {
        // The index must be within the list. List.get throws for an index out of range.
        return students.get(index);
    }
}
