package com.external.anim;

/**
 * Stand-in for the seat app's helper package com.external.anim (served by no registry). The app
 * only keeps a field of this type; nothing of it is called.
 */
public class ProgressAnimator {
}
