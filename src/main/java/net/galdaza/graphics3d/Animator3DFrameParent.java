package net.galdaza.graphics3d;

/**
 * The owner of an Animator3DFrame, which names its samples.
 */
public interface Animator3DFrameParent
{

    /** Returns the text displayed for a sample of the animated 3D object. */
    public String getSampleText(int sample);

}
