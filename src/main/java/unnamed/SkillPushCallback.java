/*
 * Single-method callback that receives one int result of the push request.
 */
package unnamed;

/** 智能家居技能推送结果。 */
public interface SkillPushCallback {
    void onSkillPush(int result);
}
