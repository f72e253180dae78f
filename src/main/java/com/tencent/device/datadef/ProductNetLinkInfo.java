/*
 * Holds per-step title, description, image and tip arrays, with the step count kept separately.
 */
package com.tencent.device.datadef;

/**
 * 产品配网步骤说明，由 native 层按字段名填写。
 */
public class ProductNetLinkInfo {
    public int linkStepCount;
    public String[] linkStepTitleList;
    public String[] linkStepDescList;
    public String[] linkStepImgList;
    public String[] linkStepTipList;
}
