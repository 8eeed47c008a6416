/*
 * Job service that resolves a scheduler job id to its task class and its parameter class through
 * JobTaskType.
 */
package com.dormezo.job_task;

import androidx.annotation.NonNull;

import com.dormezo.syncmecore.job_task.BaseJobTaskService;
import com.dormezo.syncmecore.job_task.JobCompat;

public class JobTaskService extends BaseJobTaskService {

    @NonNull
    @Override
    protected Class<? extends JobCompat> getJobTaskClassById(int jobId) {
        // An id that no constant claims yields null from both lookups.
        JobTaskType taskType = JobTaskType.getTaskTypeByID(jobId);
        return taskType == null ? null : taskType.getTaskClassById();
    }

    @NonNull
    @Override
    protected Class<?> getJobTaskParamsById(int jobId) {
        JobTaskType taskType = JobTaskType.getTaskTypeByID(jobId);
        return taskType == null ? null : taskType.getJobParamsClass();
    }
}
