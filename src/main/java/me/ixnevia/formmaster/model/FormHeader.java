package me.ixnevia.formmaster.model;

/**
 * Section title row. It keeps type 0, which FormAdapter shows with the header holder.
 */
public class FormHeader extends BaseFormElement {

    public static FormHeader createInstance(String title) {
        FormHeader formHeader = new FormHeader();
        formHeader.setTitle(title);
        return formHeader;
    }
}
