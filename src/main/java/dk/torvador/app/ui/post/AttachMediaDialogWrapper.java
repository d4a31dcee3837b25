package dk.torvador.app.ui.post;

/**
 * Choice of where a post's media comes from.
 */
public final class AttachMediaDialogWrapper {

    private AttachMediaDialogWrapper() {
    }

    public interface Callback {

        void onTakePhotoSelected();

        void onTakeVideoSelected();

        void onPickFromLibrarySelected();
    }
}
