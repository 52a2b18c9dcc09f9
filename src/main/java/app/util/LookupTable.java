/*
 * Holds two fixed integer tables, filled once in a static initializer. groupIndex assigns each key
 * from 1 through 604 to a group number. baseValues gives each group number from 1 through 114 a
 * key value, and for groups 1 through 82 that value is the lowest key that groupIndex places in
 * the group. Used together, a key goes through groupIndex to get its group, and the group goes
 * through baseValues to get that group's first key: key 60 gives group 3, and group 3 gives 50.
 * Group numbers never fall as keys rise, and baseValues entries never fall as group numbers rise,
 * so a group's span can be read from neighbouring entries. Both maps are public, static, non-final
 * HashMaps with no accessor methods, so callers read them directly and any change they make is
 * seen by every other user.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance state, so it is used only through its two static fields and never needs an
 * instance. HashMap.get returns null for a key outside 1 to 604 in groupIndex or a group outside 1
 * to 114 in baseValues. Unboxing that null into an int throws NullPointerException.
 */
public class LookupTable {
    // Group number -> first key of that group in groupIndex
    public static Map<Integer, Integer> baseValues = new HashMap<>();
    // Key -> group number it belongs to
    public static Map<Integer, Integer> groupIndex;

    static {
        // baseValues was created by its field initializer. That initializer runs before this block
        // because it comes earlier in the class text, and these puts depend on it. Entries go in
        // by ascending group number, but a HashMap keeps no order, so code that needs groups in
        // sequence must loop over 1 to 114 rather than over the map.
        baseValues.put(1, 1);
        // Group 1 holds only key 1, because group 2 starts at key 2. A group's keys run from its
        // own entry up to one less than the next group's entry.
        baseValues.put(2, 2);
        // Group 2 is the widest group: it starts at 2 and group 3 starts at 50, so it spans 48
        // keys, 2 through 49, matching the run of groupIndex values equal to 2.
        baseValues.put(3, 50);
        baseValues.put(4, 77);
        baseValues.put(5, 106);
        // Group 5 starts at 106 and group 6 at 128, so it holds 22 keys, 106 through 127, the same
        // run that groupIndex marks with 5.
        baseValues.put(6, 128);
        baseValues.put(7, 151);
        baseValues.put(8, 177);
        baseValues.put(9, 187);
        baseValues.put(10, 208);
        baseValues.put(11, 221);
        baseValues.put(12, 235);
        baseValues.put(13, 249);
        // Spans narrow as group numbers rise: group 14 covers 255 to 261, seven keys, because
        // group 15 starts at 262.
        baseValues.put(14, 255);
        baseValues.put(15, 262);
        baseValues.put(16, 267);
        baseValues.put(17, 282);
        baseValues.put(18, 293);
        baseValues.put(19, 305);
        baseValues.put(20, 312);
        baseValues.put(21, 322);
        baseValues.put(22, 332);
        baseValues.put(23, 342);
        baseValues.put(24, 350);
        baseValues.put(25, 359);
        baseValues.put(26, 367);
        baseValues.put(27, 377);
        baseValues.put(28, 385);
        baseValues.put(29, 396);
        baseValues.put(30, 404);
        baseValues.put(31, 411);
        baseValues.put(32, 415);
        baseValues.put(33, 418);
        baseValues.put(34, 428);
        baseValues.put(35, 434);
        baseValues.put(36, 440);
        baseValues.put(37, 446);
        baseValues.put(38, 453);
        baseValues.put(39, 458);
        baseValues.put(40, 467);
        baseValues.put(41, 477);
        baseValues.put(42, 483);
        baseValues.put(43, 489);
        baseValues.put(44, 496);
        baseValues.put(45, 499);
        baseValues.put(46, 502);
        baseValues.put(47, 507);
        baseValues.put(48, 511);
        baseValues.put(49, 515);
        // From about here on, neighbouring entries differ by two to four keys; group 50 spans only
        // 518 and 519 before group 51 opens at 520.
        baseValues.put(50, 518);
        baseValues.put(51, 520);
        baseValues.put(52, 523);
        baseValues.put(53, 526);
        baseValues.put(54, 528);
        baseValues.put(55, 531);
        baseValues.put(56, 534);
        baseValues.put(57, 537);
        baseValues.put(58, 542);
        baseValues.put(59, 545);
        baseValues.put(60, 549);
        baseValues.put(61, 551);
        baseValues.put(62, 553);
        // Group 63 starts one key after group 62, so group 62 holds the single key 553.
        baseValues.put(63, 554);
        baseValues.put(64, 556);
        baseValues.put(65, 558);
        baseValues.put(66, 560);
        baseValues.put(67, 562);
        baseValues.put(68, 564);
        baseValues.put(69, 566);
        baseValues.put(70, 568);
        baseValues.put(71, 570);
        baseValues.put(72, 572);
        baseValues.put(73, 574);
        baseValues.put(74, 575);
        baseValues.put(75, 577);
        baseValues.put(76, 578);
        baseValues.put(77, 580);
        baseValues.put(78, 582);
        baseValues.put(79, 583);
        baseValues.put(80, 585);
        baseValues.put(81, 586);
        baseValues.put(82, 587);
        // Groups 82 and 83 both carry 587. Subtracting neighbouring entries therefore gives a span
        // of zero for group 82, so span arithmetic past this point cannot assume every group is at
        // least one key wide.
        baseValues.put(83, 587);
        baseValues.put(84, 589);
        baseValues.put(85, 590);
        baseValues.put(86, 591);
        baseValues.put(87, 591);
        baseValues.put(88, 592);
        baseValues.put(89, 593);
        baseValues.put(90, 594);
        baseValues.put(91, 595);
        // From here entries repeat for two or three group numbers in a row, for example 595 for
        // groups 91 and 92. Mapping an entry value back to one group number is therefore ambiguous
        // in this range.
        baseValues.put(92, 595);
        baseValues.put(93, 596);
        baseValues.put(94, 596);
        baseValues.put(95, 597);
        baseValues.put(96, 597);
        baseValues.put(97, 598);
        baseValues.put(98, 598);
        baseValues.put(99, 599);
        baseValues.put(100, 599);
        baseValues.put(101, 600);
        baseValues.put(102, 600);
        baseValues.put(103, 601);
        baseValues.put(104, 601);
        // Groups 103, 104 and 105 all carry 601. The remaining triples follow the same pattern,
        // ending with 604 for groups 112 to 114.
        baseValues.put(105, 601);
        baseValues.put(106, 602);
        baseValues.put(107, 602);
        baseValues.put(108, 602);
        baseValues.put(109, 603);
        baseValues.put(110, 603);
        baseValues.put(111, 603);
        baseValues.put(112, 604);
        baseValues.put(113, 604);
        // Group 114 is the highest group number, and its entry 604 equals the highest key in
        // groupIndex.
        baseValues.put(114, 604);

        // Unlike baseValues, groupIndex is created inside this block rather than at its
        // declaration. The field is null only until class initialization finishes, and the JVM
        // completes initialization before other classes can read the field.
        groupIndex = new HashMap<>();
        // Key 1 alone forms group 1, matching the baseValues entry of 1 for group 1.
        groupIndex.put(1, 1);

        // Keys are inserted in ascending order, one put per key, with no gaps from 1 through 604,
        // so every integer in that range has a group. Each run of equal values below forms one
        // group.
        groupIndex.put(2, 2);
        groupIndex.put(3, 2);
        groupIndex.put(4, 2);
        groupIndex.put(5, 2);
        groupIndex.put(6, 2);
        groupIndex.put(7, 2);
        groupIndex.put(8, 2);
        groupIndex.put(9, 2);
        groupIndex.put(10, 2);
        groupIndex.put(11, 2);
        groupIndex.put(12, 2);
        groupIndex.put(13, 2);
        groupIndex.put(14, 2);
        groupIndex.put(15, 2);
        groupIndex.put(16, 2);
        groupIndex.put(17, 2);
        groupIndex.put(18, 2);
        groupIndex.put(19, 2);
        groupIndex.put(20, 2);
        groupIndex.put(21, 2);
        groupIndex.put(22, 2);
        groupIndex.put(23, 2);
        groupIndex.put(24, 2);
        groupIndex.put(25, 2);
        groupIndex.put(26, 2);
        groupIndex.put(27, 2);
        groupIndex.put(28, 2);
        groupIndex.put(29, 2);
        groupIndex.put(30, 2);
        groupIndex.put(31, 2);
        groupIndex.put(32, 2);
        groupIndex.put(33, 2);
        groupIndex.put(34, 2);
        groupIndex.put(35, 2);
        groupIndex.put(36, 2);
        groupIndex.put(37, 2);
        groupIndex.put(38, 2);
        groupIndex.put(39, 2);
        groupIndex.put(40, 2);
        groupIndex.put(41, 2);
        groupIndex.put(42, 2);
        groupIndex.put(43, 2);
        groupIndex.put(44, 2);
        groupIndex.put(45, 2);
        groupIndex.put(46, 2);
        groupIndex.put(47, 2);
        groupIndex.put(48, 2);
        groupIndex.put(49, 2);

        // Group 3 begins exactly at key 50, the entry baseValues holds for group 3. The run ends
        // at 76 because key 77 opens group 4. Key 60 therefore lands in group 3, whose first key
        // is 50, and sits 10 keys past that start.
        groupIndex.put(50, 3);
        groupIndex.put(51, 3);
        groupIndex.put(52, 3);
        groupIndex.put(53, 3);
        groupIndex.put(54, 3);
        groupIndex.put(55, 3);
        groupIndex.put(56, 3);
        groupIndex.put(57, 3);
        groupIndex.put(58, 3);
        groupIndex.put(59, 3);
        groupIndex.put(60, 3);
        groupIndex.put(61, 3);
        groupIndex.put(62, 3);
        groupIndex.put(63, 3);
        groupIndex.put(64, 3);
        groupIndex.put(65, 3);
        groupIndex.put(66, 3);
        groupIndex.put(67, 3);
        groupIndex.put(68, 3);
        groupIndex.put(69, 3);
        groupIndex.put(70, 3);
        groupIndex.put(71, 3);
        groupIndex.put(72, 3);
        groupIndex.put(73, 3);
        groupIndex.put(74, 3);
        groupIndex.put(75, 3);
        groupIndex.put(76, 3);

        // Group 4 runs from 77 to 105, 29 keys, ending where baseValues puts group 5 at 106.
        groupIndex.put(77, 4);
        groupIndex.put(78, 4);
        groupIndex.put(79, 4);
        groupIndex.put(80, 4);
        groupIndex.put(81, 4);
        groupIndex.put(82, 4);
        groupIndex.put(83, 4);
        groupIndex.put(84, 4);
        groupIndex.put(85, 4);
        groupIndex.put(86, 4);
        groupIndex.put(87, 4);
        groupIndex.put(88, 4);
        groupIndex.put(89, 4);
        groupIndex.put(90, 4);
        groupIndex.put(91, 4);
        groupIndex.put(92, 4);
        groupIndex.put(93, 4);
        groupIndex.put(94, 4);
        groupIndex.put(95, 4);
        groupIndex.put(96, 4);
        groupIndex.put(97, 4);
        groupIndex.put(98, 4);
        groupIndex.put(99, 4);
        groupIndex.put(100, 4);
        groupIndex.put(101, 4);
        groupIndex.put(102, 4);
        groupIndex.put(103, 4);
        groupIndex.put(104, 4);
        groupIndex.put(105, 4);

        groupIndex.put(106, 5);
        groupIndex.put(107, 5);
        groupIndex.put(108, 5);
        groupIndex.put(109, 5);
        groupIndex.put(110, 5);
        groupIndex.put(111, 5);
        groupIndex.put(112, 5);
        groupIndex.put(113, 5);
        groupIndex.put(114, 5);
        groupIndex.put(115, 5);
        groupIndex.put(116, 5);
        groupIndex.put(117, 5);
        groupIndex.put(118, 5);
        groupIndex.put(119, 5);
        groupIndex.put(120, 5);
        groupIndex.put(121, 5);
        groupIndex.put(122, 5);
        groupIndex.put(123, 5);
        groupIndex.put(124, 5);
        groupIndex.put(125, 5);
        groupIndex.put(126, 5);
        groupIndex.put(127, 5);

        groupIndex.put(128, 6);
        groupIndex.put(129, 6);
        groupIndex.put(130, 6);
        groupIndex.put(131, 6);
        groupIndex.put(132, 6);
        groupIndex.put(133, 6);
        groupIndex.put(134, 6);
        groupIndex.put(135, 6);
        groupIndex.put(136, 6);
        groupIndex.put(137, 6);
        groupIndex.put(138, 6);
        groupIndex.put(139, 6);
        groupIndex.put(140, 6);
        groupIndex.put(141, 6);
        groupIndex.put(142, 6);
        groupIndex.put(143, 6);
        groupIndex.put(144, 6);
        groupIndex.put(145, 6);
        groupIndex.put(146, 6);
        groupIndex.put(147, 6);
        groupIndex.put(148, 6);
        groupIndex.put(149, 6);
        groupIndex.put(150, 6);

        groupIndex.put(151, 7);
        groupIndex.put(152, 7);
        groupIndex.put(153, 7);
        groupIndex.put(154, 7);
        groupIndex.put(155, 7);
        groupIndex.put(156, 7);
        groupIndex.put(157, 7);
        groupIndex.put(158, 7);
        groupIndex.put(159, 7);
        groupIndex.put(160, 7);
        groupIndex.put(161, 7);
        groupIndex.put(162, 7);
        groupIndex.put(163, 7);
        groupIndex.put(164, 7);
        groupIndex.put(165, 7);
        groupIndex.put(166, 7);
        groupIndex.put(167, 7);
        groupIndex.put(168, 7);
        groupIndex.put(169, 7);
        groupIndex.put(170, 7);
        groupIndex.put(171, 7);
        groupIndex.put(172, 7);
        groupIndex.put(173, 7);
        groupIndex.put(174, 7);
        groupIndex.put(175, 7);
        groupIndex.put(176, 7);

        // Group 8 covers just ten keys, 177 to 186, matching the gap between the baseValues
        // entries 177 and 187.
        groupIndex.put(177, 8);
        groupIndex.put(178, 8);
        groupIndex.put(179, 8);
        groupIndex.put(180, 8);
        groupIndex.put(181, 8);
        groupIndex.put(182, 8);
        groupIndex.put(183, 8);
        groupIndex.put(184, 8);
        groupIndex.put(185, 8);
        groupIndex.put(186, 8);

        groupIndex.put(187, 9);
        groupIndex.put(188, 9);
        groupIndex.put(189, 9);
        groupIndex.put(190, 9);
        groupIndex.put(191, 9);
        groupIndex.put(192, 9);
        groupIndex.put(193, 9);
        groupIndex.put(194, 9);
        groupIndex.put(195, 9);
        groupIndex.put(196, 9);
        groupIndex.put(197, 9);
        groupIndex.put(198, 9);
        groupIndex.put(199, 9);
        groupIndex.put(200, 9);
        groupIndex.put(201, 9);
        groupIndex.put(202, 9);
        groupIndex.put(203, 9);
        groupIndex.put(204, 9);
        groupIndex.put(205, 9);
        groupIndex.put(206, 9);
        groupIndex.put(207, 9);

        groupIndex.put(208, 10);
        groupIndex.put(209, 10);
        groupIndex.put(210, 10);
        groupIndex.put(211, 10);
        groupIndex.put(212, 10);
        groupIndex.put(213, 10);
        groupIndex.put(214, 10);
        groupIndex.put(215, 10);
        groupIndex.put(216, 10);
        groupIndex.put(217, 10);
        groupIndex.put(218, 10);
        groupIndex.put(219, 10);
        groupIndex.put(220, 10);

        groupIndex.put(221, 11);
        groupIndex.put(222, 11);
        groupIndex.put(223, 11);
        groupIndex.put(224, 11);
        groupIndex.put(225, 11);
        groupIndex.put(226, 11);
        groupIndex.put(227, 11);
        groupIndex.put(228, 11);
        groupIndex.put(229, 11);
        groupIndex.put(230, 11);
        groupIndex.put(231, 11);
        groupIndex.put(232, 11);
        groupIndex.put(233, 11);
        groupIndex.put(234, 11);

        groupIndex.put(235, 12);
        groupIndex.put(236, 12);
        groupIndex.put(237, 12);
        groupIndex.put(238, 12);
        groupIndex.put(239, 12);
        groupIndex.put(240, 12);
        groupIndex.put(241, 12);
        groupIndex.put(242, 12);
        groupIndex.put(243, 12);
        groupIndex.put(244, 12);
        groupIndex.put(245, 12);
        groupIndex.put(246, 12);
        groupIndex.put(247, 12);
        groupIndex.put(248, 12);

        groupIndex.put(249, 13);
        groupIndex.put(250, 13);
        groupIndex.put(251, 13);
        groupIndex.put(252, 13);
        groupIndex.put(253, 13);
        groupIndex.put(254, 13);

        // Group 14 ends at 261 and group 15 at 266. In this range groups hold roughly five to
        // fifteen keys each.
        groupIndex.put(255, 14);
        groupIndex.put(256, 14);
        groupIndex.put(257, 14);
        groupIndex.put(258, 14);
        groupIndex.put(259, 14);
        groupIndex.put(260, 14);
        groupIndex.put(261, 14);

        groupIndex.put(262, 15);
        groupIndex.put(263, 15);
        groupIndex.put(264, 15);
        groupIndex.put(265, 15);
        groupIndex.put(266, 15);

        groupIndex.put(267, 16);
        groupIndex.put(268, 16);
        groupIndex.put(269, 16);
        groupIndex.put(270, 16);
        groupIndex.put(271, 16);
        groupIndex.put(272, 16);
        groupIndex.put(273, 16);
        groupIndex.put(274, 16);
        groupIndex.put(275, 16);
        groupIndex.put(276, 16);
        groupIndex.put(277, 16);
        groupIndex.put(278, 16);
        groupIndex.put(279, 16);
        groupIndex.put(280, 16);
        groupIndex.put(281, 16);

        groupIndex.put(282, 17);
        groupIndex.put(283, 17);
        groupIndex.put(284, 17);
        groupIndex.put(285, 17);
        groupIndex.put(286, 17);
        groupIndex.put(287, 17);
        groupIndex.put(288, 17);
        groupIndex.put(289, 17);
        groupIndex.put(290, 17);
        groupIndex.put(291, 17);
        groupIndex.put(292, 17);

        groupIndex.put(293, 18);
        groupIndex.put(294, 18);
        groupIndex.put(295, 18);
        groupIndex.put(296, 18);
        groupIndex.put(297, 18);
        groupIndex.put(298, 18);
        groupIndex.put(299, 18);
        groupIndex.put(300, 18);
        groupIndex.put(301, 18);
        groupIndex.put(302, 18);
        groupIndex.put(303, 18);
        groupIndex.put(304, 18);

        groupIndex.put(305, 19);
        groupIndex.put(306, 19);
        groupIndex.put(307, 19);
        groupIndex.put(308, 19);
        groupIndex.put(309, 19);
        groupIndex.put(310, 19);
        groupIndex.put(311, 19);

        groupIndex.put(312, 20);
        groupIndex.put(313, 20);
        groupIndex.put(314, 20);
        groupIndex.put(315, 20);
        groupIndex.put(316, 20);
        groupIndex.put(317, 20);
        groupIndex.put(318, 20);
        groupIndex.put(319, 20);
        groupIndex.put(320, 20);
        groupIndex.put(321, 20);

        groupIndex.put(322, 21);
        groupIndex.put(323, 21);
        groupIndex.put(324, 21);
        groupIndex.put(325, 21);
        groupIndex.put(326, 21);
        groupIndex.put(327, 21);
        groupIndex.put(328, 21);
        groupIndex.put(329, 21);
        groupIndex.put(330, 21);
        groupIndex.put(331, 21);

        groupIndex.put(332, 22);
        groupIndex.put(333, 22);
        groupIndex.put(334, 22);
        groupIndex.put(335, 22);
        groupIndex.put(336, 22);
        groupIndex.put(337, 22);
        groupIndex.put(338, 22);
        groupIndex.put(339, 22);
        groupIndex.put(340, 22);
        groupIndex.put(341, 22);

        groupIndex.put(342, 23);
        groupIndex.put(343, 23);
        groupIndex.put(344, 23);
        groupIndex.put(345, 23);
        groupIndex.put(346, 23);
        groupIndex.put(347, 23);
        groupIndex.put(348, 23);
        groupIndex.put(349, 23);

        groupIndex.put(350, 24);
        groupIndex.put(351, 24);
        groupIndex.put(352, 24);
        groupIndex.put(353, 24);
        groupIndex.put(354, 24);
        groupIndex.put(355, 24);
        groupIndex.put(356, 24);
        groupIndex.put(357, 24);
        groupIndex.put(358, 24);

        groupIndex.put(359, 25);
        groupIndex.put(360, 25);
        groupIndex.put(361, 25);
        groupIndex.put(362, 25);
        groupIndex.put(363, 25);
        groupIndex.put(364, 25);
        groupIndex.put(365, 25);
        groupIndex.put(366, 25);

        groupIndex.put(367, 26);
        groupIndex.put(368, 26);
        groupIndex.put(369, 26);
        groupIndex.put(370, 26);
        groupIndex.put(371, 26);
        groupIndex.put(372, 26);
        groupIndex.put(373, 26);
        groupIndex.put(374, 26);
        groupIndex.put(375, 26);
        groupIndex.put(376, 26);

        groupIndex.put(377, 27);
        groupIndex.put(378, 27);
        groupIndex.put(379, 27);
        groupIndex.put(380, 27);
        groupIndex.put(381, 27);
        groupIndex.put(382, 27);
        groupIndex.put(383, 27);
        groupIndex.put(384, 27);

        groupIndex.put(385, 28);
        groupIndex.put(386, 28);
        groupIndex.put(387, 28);
        groupIndex.put(388, 28);
        groupIndex.put(389, 28);
        groupIndex.put(390, 28);
        groupIndex.put(391, 28);
        groupIndex.put(392, 28);
        groupIndex.put(393, 28);
        groupIndex.put(394, 28);
        groupIndex.put(395, 28);

        groupIndex.put(396, 29);
        groupIndex.put(397, 29);
        groupIndex.put(398, 29);
        groupIndex.put(399, 29);
        groupIndex.put(400, 29);
        groupIndex.put(401, 29);
        groupIndex.put(402, 29);
        groupIndex.put(403, 29);

        // Group 30 spans 404 to 410, seven keys. The next three groups hold four, three and ten
        // keys: 411 to 414, 415 to 417, and 418 to 427.
        groupIndex.put(404, 30);
        groupIndex.put(405, 30);
        groupIndex.put(406, 30);
        groupIndex.put(407, 30);
        groupIndex.put(408, 30);
        groupIndex.put(409, 30);
        groupIndex.put(410, 30);

        groupIndex.put(411, 31);
        groupIndex.put(412, 31);
        groupIndex.put(413, 31);
        groupIndex.put(414, 31);

        // Group 32 is three keys long, 415 to 417, the width baseValues implies from its entries
        // 415 and 418.
        groupIndex.put(415, 32);
        groupIndex.put(416, 32);
        groupIndex.put(417, 32);

        groupIndex.put(418, 33);
        groupIndex.put(419, 33);
        groupIndex.put(420, 33);
        groupIndex.put(421, 33);
        groupIndex.put(422, 33);
        groupIndex.put(423, 33);
        groupIndex.put(424, 33);
        groupIndex.put(425, 33);
        groupIndex.put(426, 33);
        groupIndex.put(427, 33);

        groupIndex.put(428, 34);
        groupIndex.put(429, 34);
        groupIndex.put(430, 34);
        groupIndex.put(431, 34);
        groupIndex.put(432, 34);
        groupIndex.put(433, 34);

        groupIndex.put(434, 35);
        groupIndex.put(435, 35);
        groupIndex.put(436, 35);
        groupIndex.put(437, 35);
        groupIndex.put(438, 35);
        groupIndex.put(439, 35);

        groupIndex.put(440, 36);
        groupIndex.put(441, 36);
        groupIndex.put(442, 36);
        groupIndex.put(443, 36);
        groupIndex.put(444, 36);
        groupIndex.put(445, 36);

        groupIndex.put(446, 37);
        groupIndex.put(447, 37);
        groupIndex.put(448, 37);
        groupIndex.put(449, 37);
        groupIndex.put(450, 37);
        groupIndex.put(451, 37);
        groupIndex.put(452, 37);

        groupIndex.put(453, 38);
        groupIndex.put(454, 38);
        groupIndex.put(455, 38);
        groupIndex.put(456, 38);
        groupIndex.put(457, 38);

        groupIndex.put(458, 39);
        groupIndex.put(459, 39);
        groupIndex.put(460, 39);
        groupIndex.put(461, 39);
        groupIndex.put(462, 39);
        groupIndex.put(463, 39);
        groupIndex.put(464, 39);
        groupIndex.put(465, 39);
        groupIndex.put(466, 39);

        groupIndex.put(467, 40);
        groupIndex.put(468, 40);
        groupIndex.put(469, 40);
        groupIndex.put(470, 40);
        groupIndex.put(471, 40);
        groupIndex.put(472, 40);
        groupIndex.put(473, 40);
        groupIndex.put(474, 40);
        groupIndex.put(475, 40);
        groupIndex.put(476, 40);

        groupIndex.put(477, 41);
        groupIndex.put(478, 41);
        groupIndex.put(479, 41);
        groupIndex.put(480, 41);
        groupIndex.put(481, 41);
        groupIndex.put(482, 41);

        groupIndex.put(483, 42);
        groupIndex.put(484, 42);
        groupIndex.put(485, 42);
        groupIndex.put(486, 42);
        groupIndex.put(487, 42);
        groupIndex.put(488, 42);

        groupIndex.put(489, 43);
        groupIndex.put(490, 43);
        groupIndex.put(491, 43);
        groupIndex.put(492, 43);
        groupIndex.put(493, 43);
        groupIndex.put(494, 43);
        groupIndex.put(495, 43);

        groupIndex.put(496, 44);
        groupIndex.put(497, 44);
        groupIndex.put(498, 44);

        groupIndex.put(499, 45);
        groupIndex.put(500, 45);
        groupIndex.put(501, 45);

        groupIndex.put(502, 46);
        groupIndex.put(503, 46);
        groupIndex.put(504, 46);
        groupIndex.put(505, 46);
        groupIndex.put(506, 46);

        groupIndex.put(507, 47);
        groupIndex.put(508, 47);
        groupIndex.put(509, 47);
        groupIndex.put(510, 47);

        groupIndex.put(511, 48);
        groupIndex.put(512, 48);
        groupIndex.put(513, 48);
        groupIndex.put(514, 48);

        groupIndex.put(515, 49);
        groupIndex.put(516, 49);
        groupIndex.put(517, 49);

        // Group 50 holds two keys, 518 and 519, and baseValues places group 51 at 520.
        groupIndex.put(518, 50);
        groupIndex.put(519, 50);

        groupIndex.put(520, 51);
        groupIndex.put(521, 51);
        groupIndex.put(522, 51);

        groupIndex.put(523, 52);
        groupIndex.put(524, 52);
        groupIndex.put(525, 52);

        groupIndex.put(526, 53);
        groupIndex.put(527, 53);

        groupIndex.put(528, 54);
        groupIndex.put(529, 54);
        groupIndex.put(530, 54);

        groupIndex.put(531, 55);
        groupIndex.put(532, 55);
        groupIndex.put(533, 55);

        groupIndex.put(534, 56);
        groupIndex.put(535, 56);
        groupIndex.put(536, 56);

        groupIndex.put(537, 57);
        groupIndex.put(538, 57);
        groupIndex.put(539, 57);
        groupIndex.put(540, 57);
        groupIndex.put(541, 57);

        groupIndex.put(542, 58);
        groupIndex.put(543, 58);
        groupIndex.put(544, 58);

        groupIndex.put(545, 59);
        groupIndex.put(546, 59);
        groupIndex.put(547, 59);
        groupIndex.put(548, 59);

        groupIndex.put(549, 60);
        groupIndex.put(550, 60);

        groupIndex.put(551, 61);
        groupIndex.put(552, 61);

        // From 553 on, groups hold one or two keys, and the group number advances almost every
        // key.
        groupIndex.put(553, 62);
        groupIndex.put(554, 63);

        groupIndex.put(555, 63);
        groupIndex.put(556, 64);

        groupIndex.put(557, 64);
        groupIndex.put(558, 65);

        groupIndex.put(559, 65);
        groupIndex.put(560, 66);

        groupIndex.put(561, 66);
        groupIndex.put(562, 67);

        groupIndex.put(563, 67);
        groupIndex.put(564, 68);

        groupIndex.put(565, 68);
        groupIndex.put(566, 69);

        groupIndex.put(567, 69);
        groupIndex.put(568, 70);

        groupIndex.put(569, 70);
        groupIndex.put(570, 71);

        groupIndex.put(571, 71);
        groupIndex.put(572, 72);

        groupIndex.put(573, 72);
        groupIndex.put(574, 73);

        // Group 74 starts at 575 and runs through 576, consistent with baseValues mapping 74 to
        // 575 and 75 to 577.
        groupIndex.put(575, 74);

        groupIndex.put(576, 74);
        groupIndex.put(577, 75);

        groupIndex.put(578, 76);
        groupIndex.put(579, 76);

        groupIndex.put(580, 77);
        groupIndex.put(581, 77);

        groupIndex.put(582, 78);
        groupIndex.put(583, 79);

        groupIndex.put(584, 79);
        groupIndex.put(585, 80);

        // Keys 586 to 591 each start a new group, so here the group number and the key rise one
        // for one.
        groupIndex.put(586, 81);
        groupIndex.put(587, 82);

        groupIndex.put(588, 83);
        groupIndex.put(589, 84);

        groupIndex.put(590, 85);
        groupIndex.put(591, 86);

        // From 592 the group number climbs faster than the key: 591 is in group 86 but 592 is in
        // group 88. Further on, each key jumps two or three groups, so groupIndex yields only some
        // of the group numbers that baseValues lists.
        groupIndex.put(592, 88);
        groupIndex.put(593, 89);

        groupIndex.put(594, 90);
        groupIndex.put(595, 91);

        // Key 596 maps to group 93. baseValues lists 596 for groups 93 and 94, and only the lower
        // of the two is produced here.
        groupIndex.put(596, 93);

        groupIndex.put(597, 95);

        groupIndex.put(598, 97);

        groupIndex.put(599, 99);

        groupIndex.put(600, 101);

        groupIndex.put(601, 103);

        // Steps here widen to three groups per key: 601 maps to 103, 602 to 106, and 603 to 109.
        groupIndex.put(602, 106);

        groupIndex.put(603, 109);

        // 604 is the last key, so looking up 605 or higher gets null. Its group 112 has entry 604
        // in baseValues, so the chain 604, then group 112, then 604 returns to the same key.
        groupIndex.put(604, 112);
    }


}
