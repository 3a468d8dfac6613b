/*
 * Part of the stand-ins for com.renvivex.recorder and com.renvivex.media (in-house encoder
 * libraries), which no registry serves: writes the H.264 (Annex B) units the stand-in encoders
 * hand out. The SPS and
 * PPS are valid baseline-profile parameter sets for the given size; a picture is a slice NAL unit
 * with a valid slice header followed by filler bytes in place of macroblock data.
 */
package com.renvivex.recorder.screen;

import java.io.ByteArrayOutputStream;

public final class SyntheticAvc {

    private static final byte[] START_CODE = {0, 0, 0, 1};
    /** log2_max_frame_num_minus4 is 0, so frame_num takes 4 bits. */
    private static final int FRAME_NUM_BITS = 4;

    private SyntheticAvc() {
    }

    /**
     * SPS then PPS, each after a 4-byte start code.
     */
    public static byte[] codecConfig(int width, int height) {
        int widthMbs = (width + 15) / 16;
        int heightMbs = (height + 15) / 16;
        BitWriter sps = new BitWriter();
        sps.bits(66, 8);            // profile_idc: baseline
        sps.bits(0xC0, 8);          // constraint_set0/1 flags
        sps.bits(40, 8);            // level_idc 4.0
        sps.ue(0);                  // seq_parameter_set_id
        sps.ue(0);                  // log2_max_frame_num_minus4
        sps.ue(2);                  // pic_order_cnt_type
        sps.ue(1);                  // max_num_ref_frames
        sps.bits(0, 1);             // gaps_in_frame_num_value_allowed_flag
        sps.ue(widthMbs - 1);       // pic_width_in_mbs_minus1
        sps.ue(heightMbs - 1);      // pic_height_in_map_units_minus1
        sps.bits(1, 1);             // frame_mbs_only_flag
        sps.bits(1, 1);             // direct_8x8_inference_flag
        boolean crop = widthMbs * 16 != width || heightMbs * 16 != height;
        sps.bits(crop ? 1 : 0, 1);  // frame_cropping_flag
        if (crop) {                 // offsets in 2-pixel units (4:2:0)
            sps.ue(0);
            sps.ue((widthMbs * 16 - width) / 2);
            sps.ue(0);
            sps.ue((heightMbs * 16 - height) / 2);
        }
        sps.bits(0, 1);             // vui_parameters_present_flag

        BitWriter pps = new BitWriter();
        pps.ue(0);                  // pic_parameter_set_id
        pps.ue(0);                  // seq_parameter_set_id
        pps.bits(0, 1);             // entropy_coding_mode_flag: CAVLC
        pps.bits(0, 1);             // bottom_field_pic_order_in_frame_present_flag
        pps.ue(0);                  // num_slice_groups_minus1
        pps.ue(0);                  // num_ref_idx_l0_default_active_minus1
        pps.ue(0);                  // num_ref_idx_l1_default_active_minus1
        pps.bits(0, 1);             // weighted_pred_flag
        pps.bits(0, 2);             // weighted_bipred_idc
        pps.se(0);                  // pic_init_qp_minus26
        pps.se(0);                  // pic_init_qs_minus26
        pps.se(0);                  // chroma_qp_index_offset
        pps.bits(1, 1);             // deblocking_filter_control_present_flag
        pps.bits(0, 1);             // constrained_intra_pred_flag
        pps.bits(0, 1);             // redundant_pic_cnt_present_flag

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x67, sps);
        nal(out, 0x68, pps);
        return out.toByteArray();
    }

    /**
     * One picture of at least size bytes: an IDR slice (I) when key, otherwise a P slice.
     */
    public static byte[] picture(boolean key, int frameNum, int size) {
        BitWriter slice = new BitWriter();
        slice.ue(0);                                 // first_mb_in_slice
        slice.ue(key ? 7 : 5);                       // slice_type: I or P (all slices)
        slice.ue(0);                                 // pic_parameter_set_id
        slice.bits(frameNum & ((1 << FRAME_NUM_BITS) - 1), FRAME_NUM_BITS); // frame_num
        if (key) {
            slice.ue(0);                             // idr_pic_id
            slice.bits(0, 1);                        // no_output_of_prior_pics_flag
            slice.bits(0, 1);                        // long_term_reference_flag
        } else {
            slice.bits(0, 1);                        // num_ref_idx_active_override_flag
            slice.bits(0, 1);                        // ref_pic_list_modification_flag_l0
            slice.bits(0, 1);                        // adaptive_ref_pic_marking_mode_flag
        }
        slice.se(0);                                 // slice_qp_delta
        slice.ue(1);                                 // disable_deblocking_filter_idc
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 64));
        nal(out, key ? 0x65 : 0x41, slice);
        // Filler in place of macroblock data: never zero, so no start code can appear in it.
        for (int i = out.size(); i < size; i++) {
            out.write(0x80 | ((i + frameNum) & 0x7f));
        }
        return out.toByteArray();
    }

    private static void nal(ByteArrayOutputStream out, int header, BitWriter rbsp) {
        out.write(START_CODE, 0, START_CODE.length);
        out.write(header);
        byte[] payload = rbsp.finish();
        int zeros = 0;
        for (byte b : payload) {
            // emulation prevention: no 00 00 0x (x <= 3) inside a NAL unit
            if (zeros == 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        void bits(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >>> i) & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        /** Exp-Golomb code of an unsigned value. */
        void ue(int value) {
            int codeNum = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(codeNum);
            bits(0, length - 1);
            bits(codeNum, length);
        }

        /** Exp-Golomb code of a signed value. */
        void se(int value) {
            ue(value > 0 ? 2 * value - 1 : -2 * value);
        }

        /** Adds the stop bit and zero alignment (rbsp_trailing_bits). */
        byte[] finish() {
            bits(1, 1);
            while (count != 0) {
                bits(0, 1);
            }
            return bytes.toByteArray();
        }
    }
}
